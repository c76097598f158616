/*
 * Snapshot of a player role's server, identity, level, power, guild and currency values, all held
 * as strings. A Role is normally made by chaining setters on Builder and then calling build(). Its
 * fields stay public and can still be changed after building.
 */
package com.mibelix.xiaomi.pojo;

public class Role {

    public String roleId;
    public String currency;
    public String serverId;
    public String roleName;
    public String roleLevel;
    public String serverName;
    public String rolePower;
    public String partyName;
    public String bindCurrency;
    public String vipLevel;

    /**
     * Each setter returns the same Builder, so calls can be chained in any order. A setter called
     * twice keeps its last value.
     */
    public static final class Builder {

        private String serverId;
        private String serverName;
        private String roleId;
        private String roleName;
        private String roleLevel;
        private String rolePower;
        private String vipLevel;
        private String partyName;
        private String currency;
        private String bindCurrency;


        public Builder() {
        }

        public Builder serverId(String val) {
            serverId = val;
            return this;
        }

        public Builder serverName(String val) {
            serverName = val;
            return this;
        }

        public Builder roleId(String val) {
            roleId = val;
            return this;
        }

        public Builder roleName(String val) {
            roleName = val;
            return this;
        }

        public Builder roleLevel(String val) {
            roleLevel = val;
            return this;
        }

        public Builder rolePower(String val) {
            rolePower = val;
            return this;
        }

        public Builder vipLevel(String val) {
            vipLevel = val;
            return this;
        }

        public Builder partyName(String val) {
            partyName = val;
            return this;
        }

        public Builder currency(String val) {
            currency = val;
            return this;
        }

        public Builder bindCurrency(String val) {
            bindCurrency = val;
            return this;
        }

        /**
         * Copies all ten builder fields into a fresh Role. Fields never set stay null. Each call
         * returns a new object, so a builder can make several Roles.
         */
        public Role build() {
            Role role = new Role();
            role.roleId = roleId;
            role.currency = currency;
            role.serverId = serverId;
            role.roleName = roleName;
            role.roleLevel = roleLevel;
            role.serverName = serverName;
            role.rolePower = rolePower;
            role.partyName = partyName;
            role.bindCurrency = bindCurrency;
            role.vipLevel = vipLevel;
            return role;
        }
    }


}
