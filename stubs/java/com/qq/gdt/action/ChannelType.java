// Stand-in for GDT action SDK's channel types (ad/statistics service).
package com.qq.gdt.action;

public enum ChannelType {
    CHANNEL_TENCENT
}
