/*
 * Declares the Google Photos Library REST calls and one shared Retrofit client. Relative paths
 * resolve against the base URL, and Gson maps JSON in both directions. Each call takes the
 * complete Authorization header value from the caller.
 */
package com.example.webelinxgallerylib.repo.network

import com.example.webelinxgallerylib.data.rest.AlbumsResponse
import com.example.webelinxgallerylib.data.rest.MediaItemRequestParams
import com.example.webelinxgallerylib.data.rest.MediaItemsResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Google Photos Library API v1.
 */
interface GooglePhotosService {
    @GET("v1/albums")
    suspend fun getAlbums(@Header("Authorization") authorizationHeader: String): AlbumsResponse

    /**
     * The album id travels in the JSON body, so MediaItemRequestParams serializes to an object
     * with one albumId field.
     */
    @POST("v1/mediaItems:search")
    suspend fun searchMediaItems(
        @Body params: MediaItemRequestParams,
        @Header("Authorization") authorizationHeader: String
    ): MediaItemsResponse
}

/**
 * Built once, when this file's top-level properties first load; Retrofit rejects a base URL that
 * doesn't end in a slash.
 */
val networkService: GooglePhotosService = Retrofit.Builder()
    .baseUrl("https://photoslibrary.googleapis.com/")
    .addConverterFactory(GsonConverterFactory.create())
    .build()
    .create(GooglePhotosService::class.java)
