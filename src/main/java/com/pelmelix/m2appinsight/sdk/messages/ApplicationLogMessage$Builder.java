package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message$Builder;

public final class ApplicationLogMessage$Builder extends Message$Builder<ApplicationLogMessage> {
    public Double back_battery;
    public Double back_cpu;
    public Double back_data;
    public Double battery;
    public Integer application_version_id;
    public Double memory;
    public Double data;
    public Long date;
    public Double mobile_data;
    public Double cpu;
    public String package_name;
    public Integer crash_count;
    public String application_version;
    public Double wifi_data;
    public Integer id;
    public Double back_memory;
    public Integer uid;

    public ApplicationLogMessage$Builder() {
    }

    public ApplicationLogMessage$Builder(ApplicationLogMessage message) {
        super(message);
        if (message != null) {
            this.id = message.id;
            this.application_version = message.application_version;
            this.application_version_id = message.application_version_id;
            this.date = message.date;
            this.package_name = message.package_name;
            this.uid = message.uid;
            this.battery = message.battery;
            this.back_battery = message.back_battery;
            this.cpu = message.cpu;
            this.back_cpu = message.back_cpu;
            this.memory = message.memory;
            this.data = message.data;
            this.crash_count = message.crash_count;
            this.mobile_data = message.mobile_data;
            this.wifi_data = message.wifi_data;
            this.back_memory = message.back_memory;
            this.back_data = message.back_data;
        }
    }

    public ApplicationLogMessage build() {
        return new ApplicationLogMessage(this);
    }

    public ApplicationLogMessage$Builder application_version_id(Integer application_version_id) {
        this.application_version_id = application_version_id;
        return this;
    }

    public ApplicationLogMessage$Builder date(Long date) {
        this.date = date;
        return this;
    }

    public ApplicationLogMessage$Builder package_name(String package_name) {
        this.package_name = package_name;
        return this;
    }

    public ApplicationLogMessage$Builder application_version(String application_version) {
        this.application_version = application_version;
        return this;
    }

    public ApplicationLogMessage$Builder battery(Double battery) {
        this.battery = battery;
        return this;
    }

    public ApplicationLogMessage$Builder cpu(Double cpu) {
        this.cpu = cpu;
        return this;
    }

    public ApplicationLogMessage$Builder memory(Double memory) {
        this.memory = memory;
        return this;
    }

    public ApplicationLogMessage$Builder data(Double data) {
        this.data = data;
        return this;
    }

    public ApplicationLogMessage$Builder mobile_data(Double mobile_data) {
        this.mobile_data = mobile_data;
        return this;
    }

    public ApplicationLogMessage$Builder back_data(Double back_data) {
        this.back_data = back_data;
        return this;
    }

    public ApplicationLogMessage$Builder back_battery(Double back_battery) {
        this.back_battery = back_battery;
        return this;
    }

    public ApplicationLogMessage$Builder back_cpu(Double back_cpu) {
        this.back_cpu = back_cpu;
        return this;
    }

    public ApplicationLogMessage$Builder back_memory(Double back_memory) {
        this.back_memory = back_memory;
        return this;
    }

    public ApplicationLogMessage$Builder wifi_data(Double wifi_data) {
        this.wifi_data = wifi_data;
        return this;
    }

    public ApplicationLogMessage$Builder id(Integer id) {
        this.id = id;
        return this;
    }

    public ApplicationLogMessage$Builder crash_count(Integer crash_count) {
        this.crash_count = crash_count;
        return this;
    }

    public ApplicationLogMessage$Builder uid(Integer uid) {
        this.uid = uid;
        return this;
    }
}
