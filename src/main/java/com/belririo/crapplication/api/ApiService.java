package com.belririo.crapplication.api;

import com.belririo.crapplication.models.ApiGenericResponse;
import com.belririo.crapplication.models.CityModel;
import com.belririo.crapplication.models.LoginModel;
import com.belririo.crapplication.models.NotificationFriendship;
import com.belririo.crapplication.models.NotificationMessage;
import com.belririo.crapplication.models.SeekModel;
import com.squareup.okhttp.RequestBody;

import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The site's API. ServiceHelper adds the session token to every call as "Authorization".
 */
public interface ApiService {
    @FormUrlEncoded
    @POST("app/usuario.php")
    Call<LoginModel> login(@Field("acao") String action, @Field("email") String email,
                           @Field("senha") String password, @Field("versao") String version,
                           @Field("token_firebase") String firebaseToken);

    @FormUrlEncoded
    @POST("app/usuario.php")
    Call<LoginModel> register(@Field("acao") String action, @Field("nome") String name,
                              @Field("email") String email, @Field("senha") String password,
                              @Field("tipo_perfil") String profileType, @Field("estado") String state,
                              @Field("cidade") String city, @Field("token_firebase") String firebaseToken);

    @FormUrlEncoded
    @POST("app/usuario.php")
    Call<ApiGenericResponse> requestForgottenPassword(@Field("acao") String action, @Field("email") String email);

    @GET("app/sair.php")
    Call<ApiGenericResponse> logout();

    @FormUrlEncoded
    @POST("app/paquerar.php")
    Call<ApiGenericResponse> flirt(@Field("cod_perfil") String profileId);

    @GET("app/buscar.php")
    Call<List<SeekModel>> seek(@Query("lat") String lat, @Query("lon") String lon, @Query("distancia") String distance);

    @GET("app/amizades.php")
    Call<List<NotificationFriendship>> getFriendshipNotification();

    @FormUrlEncoded
    @POST("app/amizades.php")
    Call<ApiGenericResponse> answerFriendshipSolicitation(@Field("acao") String action,
                                                         @Field("cod_perfil") String profileId,
                                                         @Field("tipo") String type);

    @GET("app/recados.php")
    Call<List<NotificationMessage>> getMessageNotification();

    /**
     * A form field, as the state goes as "position|name" and OkHttp leaves '|' unescaped in a query.
     */
    @FormUrlEncoded
    @POST("app/cidades.php")
    Call<List<CityModel>> getCities(@Field("estado") String state);

    @FormUrlEncoded
    @POST("app/token.php")
    Call<ApiGenericResponse> updateFirebaseToken(@Field("token") String token);

    /**
     * The body is the PNG image itself; the reply's message is the new photo's address.
     */
    @POST("app/foto.php")
    Call<ApiGenericResponse> uploadPhoto(@Body RequestBody photo);
}
