/*
 * Inline String extensions that hand the string to HashUtils for MD5, SHA-1, SHA-256 and SHA-512.
 */
package cz.jalmevel.et_kutils

public inline fun String.md5() = HashUtils.md5(this)
public inline fun String.sha1() = HashUtils.sha1(this)
public inline fun String.sha256() = HashUtils.sha256(this)
public inline fun String.sha512() = HashUtils.sha512(this)
