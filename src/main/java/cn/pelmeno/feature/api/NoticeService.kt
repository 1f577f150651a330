/*
 * Retrofit-style service interface that declares no endpoints.
 */
package cn.pelmeno.feature.api

interface NoticeService {

}
