package valrevan.android.greenservice.webservice;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {

    private static Retrofit retrofit = null;
    // The system property "greenservice.baseUrl" points the app at its server; by default the stand-in on this machine.
    private static final String BASE_URL = System.getProperty("greenservice.baseUrl", "http://127.0.0.1:8090/");

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    // Each call gets a client of its own timeouts; it shares the instance's dispatcher and connections.
    public static Retrofit getRetrofitInstance(int second) {
        // The cast holds because the shared instance sets no client of its own, so Retrofit builds
        // an OkHttpClient. Only the connect and read timeouts change; a value of 0 means no
        // timeout.
        OkHttpClient.Builder httpClient = ((OkHttpClient) getRetrofitInstance().callFactory()).newBuilder();
        OkHttpClient client = httpClient.connectTimeout(second, TimeUnit.SECONDS)
                .readTimeout(second, TimeUnit.SECONDS).build();

        // This instance is not cached, so every call builds a fresh Retrofit.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
