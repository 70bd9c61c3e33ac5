package com.raltalin.gotune.utils

/**
 * "551001..." to its bytes: two hex digits a byte, either case.
 */
@OptIn(ExperimentalStdlibApi::class)
fun String.hexToBytes(): ByteArray = hexToByteArray()

/**
 * The bytes as upper-case hex text, the form hexToBytes reads.
 */
@OptIn(ExperimentalStdlibApi::class)
fun ByteArray.toHex(): String = toHexString(HexFormat.UpperCase)
