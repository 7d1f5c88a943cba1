/*
 * Declares a Retrofit form post that sends a request id, a payment type and a final price with the
 * credential fields, and returns a list of UserPaymentResult.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.UserPaymentResult;

public interface RequestConfirmAmount {
    /**
     * finalprice is an int here, as in PaymentOperation, while requestid stays a long. paymenttype
     * is sent as its decimal value.
     */
    @FormUrlEncoded
    @POST("/api/RequestConfirmAmount")
    Call<List<UserPaymentResult>> sendParameters(@Field("requestid") long requestid,
                                                 @Field("paymenttype") int paymenttype,
                                                 @Field("finalprice") int finalprice,
                                                 @Field("username") String username,
                                                 @Field("password") String password,
                                                 @Field("connectionname") String connectionname);
}
