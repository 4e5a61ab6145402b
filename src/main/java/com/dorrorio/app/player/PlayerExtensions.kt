package com.dorrorio.app.player
