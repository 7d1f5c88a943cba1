/*
 * Declares a Retrofit form post that sends an optype selector, a mobile number, a user id, a
 * source id and a free-text description with the credential fields, and returns a list of Result.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Result;

public interface RequestEmergency {
    /**
     * Retrofit URL-encodes the description, so spaces and non-Latin text reach the server as
     * typed. A null description is left out of the form.
     */
    @FormUrlEncoded
    @POST("/api/RequestEmergency")
    Call<List<Result>> sendParameters(@Field("optype") int optype,
                                      @Field("mobile") String mobile,
                                      @Field("userid") long userid,
                                      @Field("sourceid") int sourceid,
                                      @Field("description") String description,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname);
}
