/*
 * Adds a lambda click setter and a null-or-empty check, usable both as an extension and as a plain
 * function.
 */
package com.fentemex.wdzh.utils

import android.view.View

fun View.click(block: (View) -> Unit) = setOnClickListener(block)

fun String?.isNotNull() = !isNullOrEmpty()

@JvmName("isNotNullText")
fun isNotNull(text: String?) = text.isNotNull()
