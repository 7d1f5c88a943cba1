/*
 * Declares a Retrofit form post that sends a request id with the credential fields to
 * ConsumerFactorView and returns a list of ConsumerFactor.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.ConsumerFactor;

public interface ConsumerFactorView {
    /**
     * The long requestid is written into the form as decimal text, for example 1024 becomes
     * "1024".
     */
    @FormUrlEncoded
    @POST("/api/ConsumerFactorView")
    Call<List<ConsumerFactor>> sendParameters(@Field("requestid") long requestid,
                                              @Field("username") String username,
                                              @Field("password") String password,
                                              @Field("connectionname") String connectionname);
}
