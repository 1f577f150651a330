package cn.pelmeno.lib.sls

data class SLSConfig(
    private val projectName: String,
    private val testProjectName: String,
    private val logstoreName: String,
    private val testLogstoreName: String,
    private val region: String,
    private val useHttps: Boolean
){

    /**
     * True selects the production project; false selects the test one.
     */
    fun getProjectName(isRelease:Boolean):String {
        return if (isRelease){
            projectName
        }else{
            testProjectName
        }
    }

    fun getLogstoreName(isRelease:Boolean):String {
        return if (isRelease){
            logstoreName
        }else{
            testLogstoreName
        }
    }

    /**
     * 构建SLS埋点上报URL
     * The host is a setting: the system property "pelmeno.sls.host", when set, replaces the
     * project's log-service host.
     * @return SLS track API 地址
     */
    fun buildTrackUrl(isRelease:Boolean): String {
        val protocol = if (useHttps) "https" else "http"
        val host = System.getProperty("pelmeno.sls.host")
            ?: "$protocol://${getProjectName(isRelease)}.$region.log.aliyuncs.com"
        return host +
                "/logstores/${getLogstoreName(isRelease)}/track"
    }


}
