package app.location

/**
 * 定位精度。
 */
enum class Accuracy {
    /**
     * 请求高精度位置信息。
     */
    HIGH,

    /**
     * 请求精度与耗电均衡的位置信息。
     */
    BALANCED,

    /**
     * 优先请求精度稍微低一点的位置信息。
     */
    LOW,

    /**
     * 被动获取位置。
     */
    PASSIVE
}
