package com.dorrorio.app

/**
 * Assigns result.data (an empty list when it is null), without checking whether the call succeeded.
 */
private fun HomeActivity.storeVodStreams(result: ApiResult<List<VodStream>>) {
                    vodStreams = result.data ?: emptyList()
                }
