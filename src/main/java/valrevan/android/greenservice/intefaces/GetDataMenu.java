/*
 * Declares a Retrofit form post that carries an optype selector, a mobile number, a city, a parent
 * id, a title and a level with the credential fields, and returns a list of Menu.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.Menu;

public interface GetDataMenu {
    /**
     * The four int fields are always present because primitives cannot be null; only a null mobile
     * or title is omitted from the form. The meaning of each optype value is decided by the
     * server, not here.
     */
    @FormUrlEncoded
    @POST("/api/GetDataMenu")
    Call<List<Menu>> sendParameters(@Field("optype") int optype,
                                    @Field("mobile") String mobile,
                                    @Field("cityid") int cityid,
                                    @Field("parentid") int parentid,
                                    @Field("title") String title,
                                    @Field("level") int level,
                                    @Field("username") String username,
                                    @Field("password") String password,
                                    @Field("connectionname") String connectionname);
}
