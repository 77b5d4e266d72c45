package com.zalrovo.hangul.data.repository
