/*
 * Declares a Retrofit form post that sends a city id with the credential fields and returns a list
 * of Parish.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Parish;

public interface GetDataParish {
    /**
     * cityid is an int, the same type that GetDataMenu and PersonalAddressOperation use for it.
     */
    @FormUrlEncoded
    @POST("/api/GetDataParish")
    Call<List<Parish>> sendParameters(@Field("cityid") int cityid,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname);
}
