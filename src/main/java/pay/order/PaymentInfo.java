/*
 * Collects statistics about one payment attempt: the payment URL, the provider IDs, the server
 * response time, the HTTP status, and the status code and message returned when the payment was
 * started. String fields start empty and both codes start at 200. toString lists every field and
 * writes a fixed 0 for tranProviderNumber.
 */
package pay.order;

/**
 * app统计支付信息
 */

public class PaymentInfo {
    public String url = "";//支付连接
    public String tranProvider = "" ; //第三方支付平台ID
    public String subTranProvider = "" ; //第三方支付平台ID
    public int responseTime = 0; //服务器返回耗时
    public int httpCode = 200; //http请求返回状态
    public String sdkVersion = "1.1.3"; //sdk版本
    public int errorCode = 200 ;//发起支付返回的状态码 ,默认 200
    public String errorMsg = "";//发起支付返回状态的信息内容
    public boolean isNeedStatic = false ;

    @Override
    public String toString() {
        return "PaymentInfo{" +
                "url='" + url + '\'' +
                ", tranProviderNumber=" + 0 +
                ", tranProvider='" + tranProvider + '\'' +
                ", subTranProvider='" + subTranProvider + '\'' +
                ", responseTime=" + responseTime +
                ", httpCode=" + httpCode +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", isNeedStatic=" + isNeedStatic +
                '}';
    }
}
