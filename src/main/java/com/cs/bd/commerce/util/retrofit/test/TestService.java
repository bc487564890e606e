package com.cs.bd.commerce.util.retrofit.test;

import java.util.List;

import k.b_2;
import k.r.f_2;
import k.r.k_2;
import k.r.w;

@SuppressWarnings("unused")
public interface TestService {

	@f_2
	b_2<AbResponse> getAbTest(@w String url);

	@f_2
	b_2<HttpResult<List<ASubject>>> getMovie(@w String url);

	/**
	 * This header value must stay equal to the key given to RepeatRequestCtrl.callRepeat and
	 * RequestRepeat in Test.
	 */
	@f_2
	@k_2("repeat_request_key: https://api.douban.com/v2/movie/repeat")
	b_2<HttpResult<List<ASubject>>> getMovieRepeat(@w String url);

	/**
	 * Must stay equal to the key given to RetryAfterNetOkCtrl.call and RequestRetryAfterNetOk in
	 * Test.
	 */
	@f_2
	@k_2("retry_after_net_ok_key: https://api.douban.com/v2/movie/retry")
	b_2<HttpResult<List<ASubject>>> getMovieRetry(@w String url);


	class AbResponse {
		public boolean success;
		public AbDatas datas;
	}

	class AbDatas {
		public AbInfos infos;
	}

	class AbInfos {
		public List<AbCfg> cfgs;
	}

	class AbCfg {
		public int cfg_tb_id;
		public int cfg_id;
		public int plug_ins_update;

		@Override
		public String toString() {
			// Produces, for example, {cfg_tb_id=3, cfg_id=7, plug_ins_update=1}.
			return String.format("{cfg_tb_id=%d, cfg_id=%d, plug_ins_update=%d}", cfg_tb_id, cfg_id, plug_ins_update);
		}
	}
}
