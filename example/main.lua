-- A small game start: a few TPN modules and a plug-in, printing what comes back.
print("device id:", TPNNativeInfo.getDeviceId())
print("rooted:", TPNRootCheck.isRooted())
print("cache cleared:", TPNFunctions.clearCachedData())
print("tag manager ready:", TPNTagsManager.init("GTM-EXAMPLE"))
print("welcome message:", TPNTagsManager.getString("welcome_message"))
print("first AdX module:", TPNAdXFactory.new())

local supersonic = require "plugin.supersonic"
print("plugin.supersonic loaded:", type(supersonic))
