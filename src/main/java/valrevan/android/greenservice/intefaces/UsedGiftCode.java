/*
 * Declares a Retrofit form post that sends a user id, a gift code and a city id with the
 * credential fields, and returns a list of Result.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Result;

public interface UsedGiftCode {
    /**
     * giftcode is a String, so a null code is omitted from the form rather than sent as an empty
     * value.
     */
    @FormUrlEncoded
    @POST("/api/UsedGiftCode")
    Call<List<Result>> sendParameters(@Field("userid") long userid,
                                      @Field("giftcode") String giftcode,
                                      @Field("cityid") int cityid,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname);
}
