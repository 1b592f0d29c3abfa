package com.caldatia.funny.caldatia.module.live.bean

/** A line of a live room's chat. */
class ChatMessage(var name: String?, var content: String?, var fromAnchor: Boolean, var avatar: String?)
