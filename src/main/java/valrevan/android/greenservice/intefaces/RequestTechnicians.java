/*
 * Declares a Retrofit form post that sends a request id with the credential fields and returns a
 * list of TechnicianOrder.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.TechnicianOrder;

public interface RequestTechnicians {
    /**
     * The result type is a list even for one request id, so callers index into it rather than
     * reading a single object.
     */
    @FormUrlEncoded
    @POST("/api/RequestTechnicians")
    Call<List<TechnicianOrder>> sendParameters(@Field("requestid") long requestid,
                                               @Field("username") String username,
                                               @Field("password") String password,
                                               @Field("connectionname") String connectionname);
}
