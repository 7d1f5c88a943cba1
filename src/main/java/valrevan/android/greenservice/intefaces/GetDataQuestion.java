/*
 * Declares a Retrofit form post that sends a service type id with the credential fields and
 * returns a list of QuestionAnswer.
 */
package valrevan.android.greenservice.intefaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.greenservice.classes.QuestionAnswer;

public interface GetDataQuestion {
    /**
     * servicetypeid is an int, matching the field of the same name that PreRegisterService sends.
     */
    @FormUrlEncoded
    @POST("/api/GetDataQuestion")
    Call<List<QuestionAnswer>> sendParameters(@Field("servicetypeid") int servicetypeid,
                                              @Field("username") String username,
                                              @Field("password") String password,
                                              @Field("connectionname") String connectionname);
}
