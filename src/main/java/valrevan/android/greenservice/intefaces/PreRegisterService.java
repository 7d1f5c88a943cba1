/*
 * Declares a Retrofit form post that sends an order header string, a user id, a mobile number, a
 * city and a service type with the credential fields, and returns a list of Order.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Order;

public interface PreRegisterService {
    /**
     * orderheader is a single form field holding whatever text the caller builds; Retrofit
     * URL-encodes it but does not inspect it.
     */
    @FormUrlEncoded
    @POST("/api/PreRegisterService")
    Call<List<Order>> sendParameters(@Field("orderheader") String orderheader,
                                     @Field("userid") long userid,
                                     @Field("mobile") String mobile,
                                     @Field("cityid") int cityid,
                                     @Field("servicetypeid") int servicetypeid,
                                     @Field("username") String username,
                                     @Field("password") String password,
                                     @Field("connectionname") String connectionname);
}
