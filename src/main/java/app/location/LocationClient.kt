/*
 * Contract for starting location updates that report back through LocationListener callbacks.
 */
package app.location

interface LocationClient {
    /**
     * 请求位置服务更新，当位置可用时回调[LocationListener]的方法。
     */
    fun request(options: RequestOptions)
}
