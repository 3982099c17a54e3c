-- Stand-in for the app's XMPP server: Debian's prosody on loopback, run by start.sh,
-- which writes this file to target/prosody with @DIR@ replaced. Plain internal accounts (one per seed
-- member: <mobile>@localhost, the member's password) for the app's XmppConnectService, and the
-- component push.localhost through which the replacement server (stubserver.Xmpp) announces messages.
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
certificates = "@DIR@/certs"
admin_shell_socket = "@DIR@/prosody.sock"
log = { info = "@DIR@/prosody.log" }
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
component_ports = { 15347 }
component_interfaces = { "127.0.0.1" }
s2s_ports = { }
http_ports = { }
https_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s"; "tls" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "localhost"

Component "push.localhost"
	component_secret = "stub-component"
