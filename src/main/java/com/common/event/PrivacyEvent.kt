/*
 * Empty class with no fields; its type alone carries the event.
 */
package com.common.event

class PrivacyEvent
