/*
 * Declares a Retrofit form post that sends a city id and a service group id with the credential
 * fields and returns a list of ServiceGroup.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.ServiceGroup;

public interface GetTotalServiceGroup {
    /**
     * Both ids are primitive ints, so every request carries them; a zero goes out as "0" rather
     * than being left out.
     */
    @FormUrlEncoded
    @POST("/api/GetTotalServiceGroup")
    Call<List<ServiceGroup>> sendParameters(@Field("cityid") int cityid,
                                            @Field("servicegroupid") int servicegroupid,
                                            @Field("username") String username,
                                            @Field("password") String password,
                                            @Field("connectionname") String connectionname);
}
