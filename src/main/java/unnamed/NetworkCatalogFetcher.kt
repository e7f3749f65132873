package unnamed

import com.example.teamplayer.R
import java.util.concurrent.CancellationException

class NetworkCatalogFetcher(
    private val service: ApiClientHolder,
    private val filter: String
) {
    suspend fun fetchPackages(): Result<List<*>> {
        return try {
            val result = service.apiClient.request(
                RequestBody(28, "/v3/packages", filter),
                TaskDispatcher(29)
            )
            val failure = result.exceptionOrNull()
            if (failure == null) {
                // A result that is not a List throws here and is reported as a network error.
                Result.success(result.getOrThrow() as List<*>)
            } else {
                // The code is kept only from an ApiError. Any other failure reports 0.
                val apiCode = (failure as? ApiError)?.code ?: 0
                Result.failure(
                    ApiError(
                        apiCode,
                        "packages_error",
                        service.context.getString(R.string.error_packages_load)
                    )
                )
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            Result.failure(
                ApiError(
                    0,
                    "network_error",
                    service.context.getString(R.string.error_network_short)
                )
            )
        }
    }

    suspend fun fetchPaymentSystems(): Result<*> {
        return try {
            service.apiClient.request(
                RequestBody(28, "/v3/fund/payment-systems", filter),
                PaymentSystemsParser(service, 0)
            )
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: ApiError) {
            // Kotlin infers no type argument from the declared Result<*>, so the failures name it.
            Result.failure<Any?>(error)
        } catch (error: Exception) {
            Result.failure<Any?>(
                ApiError(
                    0,
                    "network_error",
                    service.context.getString(R.string.error_network_short)
                )
            )
        }
    }
}
