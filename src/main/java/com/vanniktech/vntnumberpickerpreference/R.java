package com.vanniktech.vntnumberpickerpreference;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int vnt_maxValue = 0x7f040423;

    public static final int vnt_minValue = 0x7f040424;

    public static final int vnt_setWrapSelectorWheel = 0x7f040425;

    private attr() {
    }
  }

  public static final class string {
    public static final int define_vntnumberpickerpreference = 0x7f10004f;
    public static final int library_vntnumberpickerpreference_author = 0x7f10006e;
    public static final int library_vntnumberpickerpreference_isOpenSource = 0x7f10006f;
    public static final int library_vntnumberpickerpreference_libraryDescription = 0x7f100070;
    public static final int library_vntnumberpickerpreference_libraryName = 0x7f100071;
    public static final int library_vntnumberpickerpreference_libraryVersion = 0x7f100072;
    public static final int library_vntnumberpickerpreference_libraryWebsite = 0x7f100073;
    public static final int library_vntnumberpickerpreference_licenseId = 0x7f100074;
    public static final int library_vntnumberpickerpreference_owner = 0x7f100075;
    public static final int library_vntnumberpickerpreference_repositoryLink = 0x7f100076;
    public static final int library_vntnumberpickerpreference_year = 0x7f100077;

    private string() {
    }
  }

  public static final class styleable {
    public static final int[] VNTNumberPickerPreference = {
        0x7f040423, 0x7f040424, 0x7f040425
    };

    public static final int VNTNumberPickerPreference_vnt_maxValue = 0;

    public static final int VNTNumberPickerPreference_vnt_minValue = 1;

    public static final int VNTNumberPickerPreference_vnt_setWrapSelectorWheel = 2;

    private styleable() {
    }
  }
}
