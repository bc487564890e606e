/*
 * Declares Retrofit GET calls that each take a complete URL through @Url, which overrides the
 * caller's base URL. Two of them add fixed headers whose values must match the keys Test passes to
 * its repeat and retry controls. The nested classes mirror the JSON shape success,
 * datas.infos.cfgs for Gson.
 */
package com.cs.bd.commerce.util.retrofit.test;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Url;

@SuppressWarnings("unused")
public interface TestService {

	@GET
	Call<AbResponse> getAbTest(@Url String url);

	@GET
	Call<HttpResult<List<ASubject>>> getMovie(@Url String url);

	@GET
	@Headers("repeat_request_key: https://api.douban.com/v2/movie/repeat")
	Call<HttpResult<List<ASubject>>> getMovieRepeat(@Url String url);

	@GET
	@Headers("retry_after_net_ok_key: https://api.douban.com/v2/movie/retry")
	Call<HttpResult<List<ASubject>>> getMovieRetry(@Url String url);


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
			return String.format("{cfg_tb_id=%d, cfg_id=%d, plug_ins_update=%d}", cfg_tb_id, cfg_id, plug_ins_update);
		}
	}
}
