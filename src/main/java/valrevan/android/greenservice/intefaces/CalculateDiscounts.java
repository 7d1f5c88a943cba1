/*
 * Declares one Retrofit call. It posts a request id and a discount code as a URL-encoded form,
 * together with the username, password and connection name fields, and reads back a list of Result
 * objects.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Result;

public interface CalculateDiscounts {
    /**
     * The leading slash makes Retrofit resolve the path against the host root of the base URL, so
     * any path that the base URL carries is dropped.
     */
    @FormUrlEncoded
    @POST("/api/CalculateDiscounts")
    Call<List<Result>> sendParameters(@Field("requestid") long requestid,
                                      @Field("discountcode") String discountcode,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname);
}
