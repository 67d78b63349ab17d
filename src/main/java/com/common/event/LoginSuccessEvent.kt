/*
 * Field-less event; subscribers filter for it by class, as EventBus.getFlowable does.
 */
package com.common.event

class LoginSuccessEvent
