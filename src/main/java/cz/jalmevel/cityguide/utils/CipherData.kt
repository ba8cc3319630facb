package cz.jalmevel.cityguide.utils

data class CipherData(val DataBase64: String, val KeyBase64: String)
