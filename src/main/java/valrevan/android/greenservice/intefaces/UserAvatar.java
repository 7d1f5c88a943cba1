/*
 * Declares a Retrofit call that posts user fields as a URL-encoded form to /api/Users and reads
 * the JSON reply as a list of Avatar objects.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Avatar;

/**
 * Shares its endpoint and form keys with UserOperation, but there tokenkey comes after packagename
 * and versioncode, so arguments passed by position do not carry over between the two.
 */
public interface UserAvatar {
    /**
     * Each argument is sent as text under its Field key, a null String is left out of the body,
     * and the leading slash resolves the path from the host root of the base URL.
     */
    @FormUrlEncoded
    @POST("/api/Users")
    Call<List<Avatar>> sendParameters(@Field("optype") int optype,
                                      @Field("userid") long userid,
                                      @Field("mobile") String mobile,
                                      @Field("firstname") String firstname,
                                      @Field("lastname") String lastname,
                                      @Field("cityid") int cityid,
                                      @Field("email") String email,
                                      @Field("birthdate") String birthdate,
                                      @Field("gender") boolean gender,
                                      @Field("avatarid") int avatarid,
                                      @Field("tokenkey") String tokenkey,
                                      @Field("packagename") String packagename,
                                      @Field("versioncode") int versioncode,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname);
}
