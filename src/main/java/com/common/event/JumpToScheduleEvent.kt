/*
 * A field-less marker event; subscribers match it by its class alone.
 */
package com.common.event

class JumpToScheduleEvent
