-- Prosody configuration for running the app's XMPP side locally (see stubs/servers.sh).
-- Run in the foreground: prosody --config stubs/prosody/prosody.cfg.lua -F
-- All state lives under $LKBJ_SERVERS_DIR (servers.sh sets it to target/servers), else /tmp/lkbj-servers.
local base = ENV_LKBJ_SERVERS_DIR or "/tmp/lkbj-servers"

run_as_root = true
daemonize = false
data_path = base .. "/prosody-data"
pidfile = base .. "/prosody.pid"
certificates = base -- no TLS: an empty folder keeps certmanager quiet
log = { info = base .. "/prosody.log"; error = base .. "/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
c2s_direct_tls_ports = { }
legacy_ssl_ports = { }
http_ports = { }
https_ports = { }
component_ports = { }

-- Smack 3.2.1 logs in with SASL PLAIN over a plain socket (SecurityMode.disabled).
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"

-- The HTTP stand-in creates, renames and re-passwords accounts in-band.
allow_registration = true

modules_enabled = {
	"roster"; "saslauth"; "disco"; "register"; "vcard"; "offline"; "ping"; "presence"; "posix";
}
modules_disabled = { "s2s"; "vcard4"; "vcard_legacy" }

VirtualHost "lkbj"
