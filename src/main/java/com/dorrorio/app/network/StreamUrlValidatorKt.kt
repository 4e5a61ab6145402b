package com.dorrorio.app.network
