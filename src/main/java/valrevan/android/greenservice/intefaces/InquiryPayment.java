/*
 * Declares a Retrofit form post that sends a user id, a status, an amount, a merchant id, an
 * authority string and an optype with the credential fields, and returns a list of Payment.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Payment;

public interface InquiryPayment {
    /**
     * amount is a long and is sent as whole-number text, for example 150000 becomes "150000".
     * merchantid and authority are strings, so a null value drops that field from the form.
     */
    @FormUrlEncoded
    @POST("/api/InquiryPayment")
    Call<List<Payment>> sendParameters(@Field("userid") long userid,
                                       @Field("status") int status,
                                       @Field("amount") long amount,
                                       @Field("merchantid") String merchantid,
                                       @Field("authority") String authority,
                                       @Field("optype") int optype,
                                       @Field("username") String username,
                                       @Field("password") String password,
                                       @Field("connectionname") String connectionname);
}
