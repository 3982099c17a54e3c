#!/bin/sh
# Starts the stand-in XMPP server (prosody.cfg.lua) in the background unless it runs already, with an
# account for each user of stubs/data/seed.json (<mobile>@localhost, the user's password).
# Called by .ci/run and the start command; needs Debian's prosody (apt-get install prosody).
set -e
cd "$(dirname "$0")/../.."
dir="$PWD/target/prosody"
mkdir -p "$dir/data" "$dir/certs"
sed "s|@DIR@|$dir|g" stubs/prosody/prosody.cfg.lua > "$dir/prosody.cfg.lua"
python3 -c 'import json,sys; [print(u["mobile"], u["password"]) for u in json.load(open(sys.argv[1]))["users"]]' stubs/data/seed.json |
while read -r mobile password; do
  prosodyctl --config "$dir/prosody.cfg.lua" register "$mobile" localhost "$password" >/dev/null 2>&1
done
if ! (pid=$(cat "$dir/prosody.pid" 2>/dev/null) && kill -0 "$pid" 2>/dev/null); then
  prosody --config "$dir/prosody.cfg.lua" -D
fi
