/*
 * Mutable holder of a coordinate and text fields; only method and tag start null.
 */
package unnamed

class ChannelInfo {
    var lat:Double=0.0
    var method: String? = null
    var tag:String?=null
    var lng:Double?=0.0
    var url: String=""
    var trackData: String=""
    var faceMetaInfos: String=""
    var certifyId: String=""

}
