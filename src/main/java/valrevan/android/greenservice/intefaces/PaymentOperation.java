/*
 * Declares a Retrofit form post that sends payment and request ids, a status, an amount, a
 * transaction id, a final price, a mobile number and an optype selector with the credential
 * fields, and returns a list of Payment.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Payment;

public interface PaymentOperation {
    /**
     * amount is a long while finalprice is an int, so finalprice is limited to the int range, at
     * most 2147483647. Both go out as plain decimal text.
     */
    @FormUrlEncoded
    @POST("/api/PaymentOperation")
    Call<List<Payment>> sendParameters(@Field("paymentid") long paymentid,
                                       @Field("requestid") long requestid,
                                       @Field("status") int status,
                                       @Field("amount") long amount,
                                       @Field("transactionid") String transactionid,
                                       @Field("finalprice") int finalprice,
                                       @Field("mobile") String mobile,
                                       @Field("optype") int optype,
                                       @Field("username") String username,
                                       @Field("password") String password,
                                       @Field("connectionname") String connectionname);
}
