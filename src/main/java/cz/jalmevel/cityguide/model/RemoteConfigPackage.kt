package cz.jalmevel.cityguide.model

/**
 * Bundles the decoded feature config with the UI config as one mutable pair.
 */
class RemoteConfigPackage(
    var config: RemoteConfigModel,
    var config_ui: RemoteUIConfigModel
)
