/*
 * Declares the app's HTTP endpoints as a Retrofit interface, and each method returns an RxJava
 * Observable of the parsed reply. Relative paths resolve against the base URL that NetworkManager
 * gives its Retrofit builder, and their replies come in the Response envelope with code, info and
 * data. Methods with an absolute URL reach outside hosts and skip the extra query parameters,
 * because HttpClients.interceptRequest adds those only for the API host. Form-encoded methods send
 * their @Field values in the request body.
 */
package com.allaren.dinosaur.network.api;

import com.allaren.dinosaur.model.response.CheckUpdateResponse;
import com.allaren.dinosaur.model.response.IpResponse;
import com.allaren.dinosaur.model.response.QQResponse;
import com.allaren.dinosaur.model.response.UserResponse;
import com.allaren.dinosaur.model.response.UsersResponse;
import com.allaren.dinosaur.model.response.WxAuthResponse;
import com.allaren.dinosaur.model.response.WxUserInfoResponse;
import com.allaren.dinosaur.network.model.Response;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface ApiService {

    /**
     * Replies with a UserResponse, the type that NetworkManager.createUserInfoSaveAction accepts
     * for storing the signed-in user.
     */
    @POST("user/login")
    @FormUrlEncoded
    Observable<Response<UserResponse>> login(@Field("type") int type,
                                             @Field("pid") String pid);

    /**
     * An absolute URL in the annotation replaces the base URL, so this request goes to the outside
     * host as written and its JSON maps directly onto WxAuthResponse, with no Response envelope.
     */
    @POST("https://api.weixin.qq.com/sns/oauth2/access_token")
    @FormUrlEncoded
    Observable<WxAuthResponse> getWxAccessToken(@Field("appid") String appid,
                                                @Field("secret") String secret,
                                                @Field("grant_type") String grantType,
                                                @Field("code") String code);

    @POST("https://api.weixin.qq.com/sns/userinfo")
    @FormUrlEncoded
    Observable<WxUserInfoResponse> getWxUserInfo(@Field("openid") String openid,
                                                 @Field("access_token") String accessToken);

    @POST("https://graph.qq.com/user/get_user_info")
    @FormUrlEncoded
    Observable<QQResponse> getQqUserInfo(@Field("appid") String appid,
                                         @Field("openid") String openid,
                                         @Field("access_token") String accessToken);

    /**
     * This URL is also absolute, but unlike the other outside calls its reply is read through the
     * Response envelope.
     */
    @POST("https://api.update-service.example/version/update/tip.json")
    @FormUrlEncoded
    Observable<Response<CheckUpdateResponse>> checkUpdate(@Field("appId") String appId);

    /**
     * Response<Void> carries no usable data, so only code and info matter, and isOk is true just
     * for code 200.
     */
    @POST("push/bindDevice")
    @FormUrlEncoded
    Observable<Response<Void>> bindDevice(@Field("deviceId") String deviceId,
                                          @Field("deviceType") int deviceType,
                                          @Field("pushId") String pushId,
                                          @Field("pushChannel") int pushChannel);

    @POST("push/unbindDevice")
    @FormUrlEncoded
    Observable<Response<Void>> unbindDevice(@Field("token") String token);

    @POST("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json")
    Observable<IpResponse> getIpInfo();

    @POST("user/initUserInfo")
    @FormUrlEncoded
    Observable<Response<UserResponse>> initUserInfo(@Field("sex") int sex,
                                                    @Field("age") int age,
                                                    @Field("QRCode") String qrCode,
                                                    @Field("imgUrl") String imgUrl,
                                                    @Field("nick") String nick);

    @POST("user/modifyUserInfo")
    @FormUrlEncoded
    Observable<Response<UserResponse>> modifyUserInfo(@Field("sex") int sex,
                                                      @Field("age") int age);

    @POST("user/modifyQRCode")
    @FormUrlEncoded
    Observable<Response<UserResponse>> modifyQrCode(@Field("QRCode") String qrCode);

    @POST("card/sendCard")
    @FormUrlEncoded
    Observable<Response<Void>> sendCard(@Field("toUid") String uid);

    @POST("card/deleteCard")
    @FormUrlEncoded
    Observable<Response<Void>> deleteCard(@Field("uid") String uid,
                                          @Field("type") int type);

    @POST("card/getCardList")
    @FormUrlEncoded
    Observable<Response<UsersResponse>> getCardList(@Field("type") int type,
                                                    @Field("refreshType") int refreshType,
                                                    @Field("modifyTime") long modifyTime,
                                                    @Field("size") int size);

    @POST("user/report")
    @FormUrlEncoded
    Observable<Response<Void>> reportUser(@Field("id") String id,
                                          @Field("reason") String reason);

    /**
     * The type argument fills the {type} segment, so reportStat("online", 30, t) posts to
     * stat/online with duration and statTime in the body.
     */
    @POST("stat/{type}")
    @FormUrlEncoded
    Observable<Response<Void>> reportStat(@Path("type") String type,
                                          @Field("duration") int duration,
                                          @Field("statTime") long statTime);

    @POST("match/requestVideoMatch")
    @FormUrlEncoded
    Observable<Response<Void>> requestVideoMatch(@Field("country") String country,
                                                 @Field("province") String province,
                                                 @Field("city") String city);


    @POST("match/stopVideoMatch")
    Observable<Response<Void>> stopVideoMatch();


    @POST("match/refuseVideoMatch")
    @FormUrlEncoded
    Observable<Response<Void>> refuseVideoMatch(@Field("toUid") String toUid);

}
