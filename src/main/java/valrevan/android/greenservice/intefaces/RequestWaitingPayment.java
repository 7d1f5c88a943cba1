/*
 * Declares a Retrofit form post that sends a request id with the credential fields and returns a
 * list of Technician.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Technician;

public interface RequestWaitingPayment {
    /**
     * It shares its result type with TechnicianProfile, so the same converter mapping parses both
     * responses.
     */
    @FormUrlEncoded
    @POST("/api/RequestWaitingPayment")
    Call<List<Technician>> sendParameters(@Field("requestid") long requestid,
                                          @Field("username") String username,
                                          @Field("password") String password,
                                          @Field("connectionname") String connectionname);
}
