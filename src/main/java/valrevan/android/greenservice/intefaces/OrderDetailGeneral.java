/*
 * Declares a Retrofit form post with the same fields and result type as OrderDetail, aimed at the
 * OrderDetailGeneral path.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Order;

public interface OrderDetailGeneral {
    /**
     * Because this is a separate interface, it needs its own create call on the Retrofit instance
     * before use.
     */
    @FormUrlEncoded
    @POST("/api/OrderDetailGeneral")
    Call<List<Order>> sendParameters(@Field("requestno") String requestno,
                                     @Field("username") String username,
                                     @Field("password") String password,
                                     @Field("connectionname") String connectionname);
}
