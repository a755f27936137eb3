/*
 * Lists the permissions the app explains to users, each with a drawable, a Korean title, a type
 * label and a usage message. Every entry uses the same titleType value, and LOCATION and
 * GPS_LOCATION share one icon and title, differing only in message.
 */
package app.permission

import com.amc.mphr1.mphrui.R

enum class PermissionType(
    val image: Int,
    val title: String,
    val titleType: String,
    val msg: String
) {
    PHONE(
        R.drawable.phone, "전화", "선택",
        "휴대폰 본인인증과 주소록 접근에 필요한 권한입니다."
    ),
    BLUETOOTH(
        R.drawable.bluetooth, "근처 기기", "선택",
        "병원 도착 웰컴 메시지 수신 및 진료과 도착 시 진료도착확인을 통한 접수 처리에 사용합니다."
    ),
    LOCATION(
        R.drawable.location, "위치", "선택",
        "위치정보는 \"진료도착확인\" 서비스 제공을 위해 현재 병원에 내원하셨는지 여부를 확인 합니다. 위치정보는 저장하지 않습니다."
    ),
    GPS_LOCATION(
        R.drawable.location, "위치", "선택",
        "병원 위치정보를 확인합니다."
    ),
    STORAGE(
        R.drawable.storage, "저장소", "선택",
        "모바일 팩스 서비스의 pdf파일 송수신 및 생체인식에 사용합니다."
    ),
    NOTIFICATION(
        R.drawable.notification, "알림", "선택",
        "진료 서비스 중 앱 푸쉬 메시지로 보내는 정보를 수신하는데 필요합니다."
    ),
    SPEECH(
        R.drawable.img_mic, "마이크", "선택",
        "네이버 음성인식 처리에 사용합니다."
    )
}
