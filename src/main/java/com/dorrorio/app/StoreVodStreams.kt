package com.dorrorio.app

/**
 * Assigns result.data as is, without checking whether the call succeeded.
 */
private fun HomeActivity.storeVodStreams(result: ApiResult<List<VodStream>>) {
                    vodStreams = result.data
                }
