/*
 * Declares one Retrofit form post to the CancelOrder path. It sends a request number, a string of
 * item ids and the acting user id with the credential fields, and returns a list of Result.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Result;

public interface CancelOrder {
    /**
     * cancelitemids travels as one plain string, so the caller must join any set of ids itself in
     * the format the server reads; Retrofit only URL-encodes the text.
     */
    @FormUrlEncoded
    @POST("/api/CancelOrder")
    Call<List<Result>> sendParameters(@Field("requestno") String requestno,
                                      @Field("cancelitemids") String cancelitemids,
                                      @Field("userid") long userid,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname);
}
