package taldarel.model

enum class UserType {
    trainer,
    client
}
