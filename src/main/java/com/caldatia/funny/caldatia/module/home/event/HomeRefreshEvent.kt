package com.caldatia.funny.caldatia.module.home.event

/** Posted when the home screen's content must be loaded again. */
class HomeRefreshEvent
