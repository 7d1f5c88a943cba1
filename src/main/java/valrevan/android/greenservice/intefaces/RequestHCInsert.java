/*
 * Declares a Retrofit form post that sends a request id, an optype, a score and a comment with the
 * credential fields, and returns a list of Result.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Result;

public interface RequestHCInsert {
    /**
     * score is a float and goes out through its string form, so 4.5 is sent as "4.5" and a whole 5
     * as "5.0".
     */
    @FormUrlEncoded
    @POST("/api/RequestHCInsert")
    Call<List<Result>> sendParameters(@Field("requestid") long requestid,
                                      @Field("optype") int optype,
                                      @Field("score") float score,
                                      @Field("comment") String comment,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname);
}
