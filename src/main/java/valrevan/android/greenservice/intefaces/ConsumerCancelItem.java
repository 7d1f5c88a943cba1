/*
 * Declares a Retrofit form post that sends only the three credential fields and returns a list of
 * CancelItem, with no filtering parameter of its own.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.CancelItem;

public interface ConsumerCancelItem {
    /**
     * The returned Call runs once; clone it to repeat the request.
     */
    @FormUrlEncoded
    @POST("/api/ConsumerCancelItem")
    Call<List<CancelItem>> sendParameters(@Field("username") String username,
                                          @Field("password") String password,
                                          @Field("connectionname") String connectionname);
}
