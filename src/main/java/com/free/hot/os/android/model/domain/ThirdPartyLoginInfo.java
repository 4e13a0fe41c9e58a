package com.free.hot.os.android.model.domain;

/** The account of a third-party sign-in (none is offered here: callers pass null). */
public class ThirdPartyLoginInfo {
}
