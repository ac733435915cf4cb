// Stand-in for Google Play services' Task: one already finished.
package com.google.android.gms.tasks

class Task<T>(private val outcome: Result<T>) {
    val isSuccessful get() = outcome.isSuccess
    val result get() = outcome.getOrNull()
    val exception get() = outcome.exceptionOrNull() as Exception?

    fun addOnCompleteListener(listener: (Task<T>) -> Unit) = apply { listener(this) }
}
