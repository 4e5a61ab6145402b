/*
 * Parses M3U text into channels and splits them by type into live, movie and series lists, stored
 * on HomeActivity and in M3UDataManager. It then fills the three home rows on the main thread.
 * Each row hides its progress bar and gets either an adapter over a capped slice of its list or an
 * empty-state message. Any exception from parsing or row setup is caught and logged. It then
 * becomes retry error states on the movie and TV rows, which call loadIptvContent again.
 */
package com.dorrorio.app

import android.util.Log
import android.view.View

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeActivity.parseM3UContent(content: String) {
                        try {
                            val channels = M3UParser.parse(content)
                            Log.d("HomeActivity", "[M3U] Parsed ${channels.size} total channels")

                            // All parsed channels are kept here; a channel whose type is none of
                            // live, vod or series appears only here and in no row.
                            m3uAllChannels = channels
                            m3uLiveChannels = channels.filter { it.type == "live" }
                            m3uVodChannels = channels.filter { it.type == "vod" }
                            m3uSeriesChannels = channels.filter { it.type == "series" }

                            // Hands the full unfiltered list to M3UDataManager as well as to the
                            // activity fields.
                            M3UDataManager.setChannels(channels)

                            Log.d("HomeActivity", "[M3U] Categorized - Live: ${m3uLiveChannels.size}, VOD: ${m3uVodChannels.size}, Series: ${m3uSeriesChannels.size}")

                            // View changes run on the main thread; the lists above are already
                            // assigned before this switch.
                            withContext(Dispatchers.Main) {
                                liveTvProgress.visibility = View.GONE
                                if (m3uLiveChannels.isNotEmpty()) {
                                    // Only the first 30 live channels are shown, while the log
                                    // reports the full count, so 120 parsed live channels give a
                                    // 30-item row and a log line saying 120.
                                    liveTvRecyclerView.adapter = M3ULiveAdapter(m3uLiveChannels.take(30)) { channel ->
                                        playM3UChannel(channel)
                                    }
                                    Log.d("HomeActivity", "[M3U] ★ Live TV row populated with ${m3uLiveChannels.size} channels")
                                } else {
                                    showEmptyState(liveTvRecyclerView, "No Live TV channels")
                                }

                                moviesProgress.visibility = View.GONE
                                moviesRowContainer.visibility = View.VISIBLE
                                if (m3uVodChannels.isNotEmpty()) {
                                    moviesRecyclerView.adapter = M3UVodAdapter(m3uVodChannels.take(50)) { channel ->
                                        playM3UChannel(channel)
                                    }
                                    // Clears any earlier error display on this row, such as the
                                    // one set when a previous parse failed.
                                    clearErrorState(moviesRowContainer, moviesRecyclerView)
                                    Log.d("HomeActivity", "[M3U] ★ Movies row populated with ${m3uVodChannels.size} items")
                                } else {
                                    showEmptyState(moviesRecyclerView, "No Movies found")
                                }

                                tvShowsProgress.visibility = View.GONE
                                tvShowsRowContainer.visibility = View.VISIBLE
                                if (m3uSeriesChannels.isNotEmpty()) {
                                    tvShowsRecyclerView.adapter = M3USeriesAdapter(m3uSeriesChannels.take(50)) { channel ->
                                        playM3UChannel(channel)
                                    }
                                    clearErrorState(tvShowsRowContainer, tvShowsRecyclerView)
                                    Log.d("HomeActivity", "[M3U] ★ TV Shows row populated with ${m3uSeriesChannels.size} items")
                                } else {
                                    showEmptyState(tvShowsRecyclerView, "No TV Shows found")
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("HomeActivity", "[M3U] Error parsing M3U: ${e.message}")
                            withContext(Dispatchers.Main) {
                                // Only the movie and TV rows get a retry action; the live row just
                                // loses its progress bar.
                                showErrorState(moviesRowContainer, moviesRecyclerView, "Failed to parse M3U: ${e.message}") { loadIptvContent() }
                                showErrorState(tvShowsRowContainer, tvShowsRecyclerView, "Failed to parse M3U: ${e.message}") { loadIptvContent() }
                                liveTvProgress.visibility = View.GONE
                                moviesProgress.visibility = View.GONE
                                tvShowsProgress.visibility = View.GONE
                            }
                        }
    }
