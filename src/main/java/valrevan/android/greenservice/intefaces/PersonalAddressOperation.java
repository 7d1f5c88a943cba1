/*
 * Declares the one Retrofit form post used for address records. It sends an optype selector, user
 * and address ids, a title, the address text, a home phone, a default flag, a city, a parish and
 * coordinates with the credential fields, and returns a list of PersonalAddress. Every operation
 * goes through this single method, so callers fill each field even when a given optype may not
 * read it.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.PersonalAddress;

public interface PersonalAddressOperation {
    /**
     * latitude and longitude travel as strings, so the caller controls their formatting. isdefault
     * is sent as true or false, and the int and long ids always appear, zero included.
     */
    @FormUrlEncoded
    @POST("/api/PersonalAddressOperation")
    Call<List<PersonalAddress>> sendParameters(@Field("optype") int optype,
                                               @Field("userid") long userid,
                                               @Field("personaladdressid") long personaladdressid,
                                               @Field("title") String title,
                                               @Field("address") String address,
                                               @Field("hometel") String hometel,
                                               @Field("isdefault") boolean isdefault,
                                               @Field("cityid") int cityid,
                                               @Field("parishid") int parishid,
                                               @Field("latitude") String latitude,
                                               @Field("longitude") String longitude,
                                               @Field("username") String username,
                                               @Field("password") String password,
                                               @Field("connectionname") String connectionname);
}
